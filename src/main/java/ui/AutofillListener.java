package ui;

import android.view.View;
import android.view.autofill.AutofillManager;

// Membatalkan sesi autofill saat sarannya akan tampil di atas halaman ujian
public class AutofillListener extends AutofillManager.AutofillCallback {

    @Override
    public void onAutofillEvent(View view, int event) {
        if (event == EVENT_INPUT_SHOWN) {
            view.getContext().getSystemService(AutofillManager.class).cancel();
        }
    }

    @Override
    public void onAutofillEvent(View view, int virtualId, int event) {
        onAutofillEvent(view, event);
    }
}
