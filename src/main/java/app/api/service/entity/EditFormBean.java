package app.api.service.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 报名表单项
 */
public class EditFormBean implements Serializable {
    private String name;
    private String type;
    private int isNull;
    private List<InputDataBean> inputData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsNull() {
        return isNull;
    }

    public void setIsNull(int isNull) {
        this.isNull = isNull;
    }

    public List<InputDataBean> getInputData() {
        return inputData;
    }

    public void setInputData(List<InputDataBean> inputData) {
        this.inputData = inputData;
    }

    public static class InputDataBean implements Serializable {
        private String id;
        private String name;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
