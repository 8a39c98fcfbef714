// Stand-in for the image chooser library's listener, which no registry here serves: only the
// callbacks the app implements. They arrive off the main thread.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);
    void onImagesChosen(ChosenImages images);
    void onError(String reason);
}
