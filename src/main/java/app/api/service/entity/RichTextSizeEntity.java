/*
 * Pairs an int font size with a flag marking the selected option.
 */
package app.api.service.entity;

/**
 * 富文本字号选项
 */
public class RichTextSizeEntity {
    public int textSize;
    public boolean isSelect;
}
