/*
 * Describes a quick-edit page: a background img and a list of layers, each with a type, data,
 * index, size and input fields.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 快速编辑的页面
 */
public class FastEditBean implements Serializable {
    private String img;
    /**
     * No setter, so the list stays null unless the field is written directly, for example by
     * reflective deserialization.
     */
    private List<LayersBean> layers;

    public String getImg() {
        return img;
    }

    public List<LayersBean> getLayers() {
        return layers;
    }

    public static class LayersBean implements Serializable {
        private String type;
        /**
         * The only layer field with a setter, so editing a layer replaces its data in place.
         */
        private String data;
        private int index;
        /**
         * Width and height are ints that stay 0 until filled.
         */
        private int width;
        private int height;
        private List<InputListBean> inputList;

        public String getType() {
            return type;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public int getIndex() {
            return index;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public List<InputListBean> getInputList() {
            return inputList;
        }

        public static class InputListBean implements Serializable {
            private String type;
            private String name;

            public String getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            /**
             * Only name is writable on an input; its type cannot be changed.
             */
            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
