// Stand-in for the multi-entry import framework's plug-in interface: one hook per import stage, empty by default.
package kd.hrmp.hies.multientry.common.plugin.impt;

public interface HREntryImportPlugin {
    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
    }

    default void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {
    }

    default void beforeCreateTemplate(BeforeCreateTemplateEventArgs args) {
    }

    default void afterInitContext(AfterInitContextArgs args) {
    }

    default void beforeValidate(BeforeValidateEventArgs args) {
    }

    default void afterValidate(AfterValidateEventArgs args) {
    }

    default void afterBackFillData(AfterBackFillDataEventArgs args) {
    }

    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
    }

    default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
    }
}
