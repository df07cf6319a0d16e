package com.prisario.photoeditor.ui.download;

public class SingleDownloadDialog {
    public interface DownloadDialogListener {
    }
}
