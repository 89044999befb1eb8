// Stand-in for the HR export framework's plug-in interface: its life-cycle hooks, empty by default.
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {
    default void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args) {
    }
}
