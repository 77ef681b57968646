/*
 * Serializable wrapper around the list of element types offered for adding, starting empty.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 可添加的表单元素类型
 */
public class FormPopEntity implements Serializable {
    public List<CommonElementListEntity> elementTypeList = new ArrayList<>();
}
