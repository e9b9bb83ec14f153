package com.ft.ads;

/**
 * Pangle interstitial shown as a dialog. Its one user, VideoEditSavingView, only declares a field
 * of it and never loads one, so nothing more is needed.
 */
public class TTDialogAD {
}
