// Stand-in for the HR import framework's AfterCallOperationEventArgs: the run's custom params.
package kd.hr.impt.common.plugin;

public class AfterCallOperationEventArgs extends ImportEventArgs {
}
