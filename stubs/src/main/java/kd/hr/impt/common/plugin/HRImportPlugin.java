// Stand-in for the HR import framework's plug-in interface: one hook per import stage, empty by default.
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {
    default void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
    }

    default void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args) {
    }

    default void afterInitContext(AfterInitContextArgs args) {
    }

    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
    }

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
    }

    default void afterLoadEntity(AfterLoadEntityEventArgs args) {
    }

    default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
    }

    default void beforeCallOperation(BeforeCallOperationEventArgs args) {
    }

    default void afterCallOperation(AfterCallOperationEventArgs args) {
    }

    default void afterImportComplete(AfterImportCompleteArgs args) {
    }
}
