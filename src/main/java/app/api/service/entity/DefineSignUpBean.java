/*
 * Read-only holder for two lists of field definitions, each with a name and input type; property
 * entries also carry their choice options.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 报名字段库：2207
 */
public class DefineSignUpBean implements Serializable {
    /**
     * No setters exist, so these stay null unless code writes the fields directly, such as
     * reflective deserialization.
     */
    private List<PropertyListBean> propertyList;
    private List<TypeListBean> typeList;

    public List<PropertyListBean> getPropertyList() {
        return propertyList;
    }

    public List<TypeListBean> getTypeList() {
        return typeList;
    }

    public static class PropertyListBean implements Serializable {
        private String name;
        private String inputType;
        private List<String> optionList;

        public String getName() {
            return name;
        }

        public String getInputType() {
            return inputType;
        }

        public List<String> getOptionList() {
            return optionList;
        }
    }

    /**
     * Same shape as PropertyListBean but without options.
     */
    public static class TypeListBean implements Serializable {
        private String name;
        private String inputType;

        public String getName() {
            return name;
        }

        public String getInputType() {
            return inputType;
        }
    }
}
