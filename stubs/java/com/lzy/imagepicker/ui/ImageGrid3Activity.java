// Stand-in for ImageGrid3Activity of the customised lzy image picker (com.lzy.imagepicker, not on Maven Central): the picture grid, as opened by the form editors and ImageCrop3Activity.
package com.lzy.imagepicker.ui;

public class ImageGrid3Activity extends ImageGridActivity {
}
