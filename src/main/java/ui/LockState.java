package ui;

// Status kunci layar ujian, dibaca dan diatur oleh MainActivity
public class LockState {
    public boolean active;
}
