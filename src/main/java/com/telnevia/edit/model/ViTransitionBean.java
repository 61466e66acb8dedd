/*
 * Holds a list of transitions, each with an index, a transition path, a license path and a package
 * id, all exposed through plain getters and setters.
 */
package com.telnevia.edit.model;

import java.util.List;

public class ViTransitionBean {


    /**
     * Null until setTransitions is called, and callers get back the same list reference, so
     * changes through it show here.
     */
    private List<TransitionsBean> transitions;

    public List<TransitionsBean> getTransitions() {
        return transitions;
    }

    public void setTransitions(List<TransitionsBean> transitions) {
        this.transitions = transitions;
    }

    public static class TransitionsBean {

        /**
         * Defaults to 0, and no check here keeps it unique or in line with the list order.
         */
        private int index;
        private String transitionPath;
        private String transitionLicPath;
        private String transitionPackageId;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getTransitionPath() {
            return transitionPath;
        }

        public void setTransitionPath(String transitionPath) {
            this.transitionPath = transitionPath;
        }

        public String getTransitionLicPath() {
            return transitionLicPath;
        }

        public void setTransitionLicPath(String transitionLicPath) {
            this.transitionLicPath = transitionLicPath;
        }

        public String getTransitionPackageId() {
            return transitionPackageId;
        }

        public void setTransitionPackageId(String transitionPackageId) {
            this.transitionPackageId = transitionPackageId;
        }
    }
}
