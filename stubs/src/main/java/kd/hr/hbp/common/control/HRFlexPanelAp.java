// Stand-in for the HR platform's flex panel builder.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp {
    public static class Builder {
        private final FlexPanelAp panel = new FlexPanelAp();

        public Builder(String key) {
            panel.setKey(key);
            panel.setId(key);
        }

        public Builder setAlignItems(String v) {
            panel.setProperty("ai", v);
            return this;
        }

        public Builder setGrow(int v) {
            panel.setProperty("grow", v);
            return this;
        }

        public Builder setWrap(boolean v) {
            panel.setProperty("wrap", v);
            return this;
        }

        public Builder setOverflow(String v) {
            panel.setProperty("overflow", v);
            return this;
        }

        public Builder setMarginTop(String v) {
            panel.setProperty("mt", v);
            return this;
        }

        public Builder setDirection(String v) {
            panel.setProperty("direction", v);
            return this;
        }

        public Builder setJustifyContent(String v) {
            panel.setProperty("jc", v);
            return this;
        }

        public Builder setMarginBottom(String v) {
            panel.setProperty("mb", v);
            return this;
        }

        public Builder setShrink(int v) {
            panel.setProperty("shrink", v);
            return this;
        }

        public Builder setClickable(boolean v) {
            panel.setProperty("clickable", v);
            return this;
        }

        public FlexPanelAp build() {
            return panel;
        }
    }
}
