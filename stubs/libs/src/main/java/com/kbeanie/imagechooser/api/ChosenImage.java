// Stand-in for the image chooser library's ChosenImage, which no registry here serves: only the
// members the app calls. Both paths name readable local files.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String original, thumbnail;

    ChosenImage(String original, String thumbnail) {
        this.original = original;
        this.thumbnail = thumbnail;
    }

    public String getFilePathOriginal() { return original; }
    public String getFileThumbnail() { return thumbnail; }
}
