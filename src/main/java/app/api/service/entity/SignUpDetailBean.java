/*
 * Detail of one sign-up record. The date, promotion type, status text and button flag sit behind
 * getters and setters, alongside public payment and verification fields and the list of submitted
 * form values.
 */
package app.api.service.entity;

import java.util.List;

public class SignUpDetailBean {

    private String date;
    private String promotionType;
    private String statusText;
    private String isShowButton;

    /**
     * This field has no initializer, so getJoinValueList returns null until setJoinValueList runs,
     * and callers that iterate it must handle null.
     */
    private List<SignUpDetailBean.JoinValueListBean> joinValueList;
    /**
     * Unlike the fields above, these five are public and have no accessors, so they are read and
     * written directly.
     */
    public String ptState;
    public String payMoney;
    public String payDate;
    public String finishDate;
    public String verifyDate;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getIsShowButton() {
        return isShowButton;
    }

    public void setIsShowButton(String isShowButton) {
        this.isShowButton = isShowButton;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference are seen by
     * this bean.
     */
    public List<SignUpDetailBean.JoinValueListBean> getJoinValueList() {
        return joinValueList;
    }

    public void setJoinValueList(List<SignUpDetailBean.JoinValueListBean> joinValueList) {
        this.joinValueList = joinValueList;
    }

    /**
     * One submitted form answer: the property name, the value entered and its inputType. All three
     * are null until set.
     */
    public static class JoinValueListBean {

        private String propertyName;
        private String propertyValue;
        private String inputType;

        public String getPropertyName() {
            return propertyName;
        }

        public void setPropertyName(String propertyName) {
            this.propertyName = propertyName;
        }

        public String getPropertyValue() {
            return propertyValue;
        }

        public void setPropertyValue(String propertyValue) {
            this.propertyValue = propertyValue;
        }

        public String getInputType() {
            return inputType;
        }

        public void setInputType(String inputType) {
            this.inputType = inputType;
        }
    }
}
