// Stand-in for the HR import framework's AfterImportCompleteArgs: the run's custom params.
package kd.hr.impt.common.plugin;

public class AfterImportCompleteArgs extends ImportEventArgs {
}
