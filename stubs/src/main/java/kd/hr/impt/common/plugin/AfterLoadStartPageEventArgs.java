// Stand-in for the HR import framework's AfterLoadStartPageEventArgs: the run's custom params.
package kd.hr.impt.common.plugin;

public class AfterLoadStartPageEventArgs extends ImportEventArgs {
}
