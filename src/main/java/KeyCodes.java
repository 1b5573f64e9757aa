// The soft keys' codes: left confirms, right goes back.
public final class KeyCodes {
	public static int keyConfirm = -6;
	public static int keyBack = -7;
}
