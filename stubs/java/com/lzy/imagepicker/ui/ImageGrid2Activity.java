// Stand-in for ImageGrid2Activity of the customised lzy image picker (com.lzy.imagepicker, not on Maven Central): the picture grid, as opened by the H5 page editors.
package com.lzy.imagepicker.ui;

public class ImageGrid2Activity extends ImageGridActivity {
}
