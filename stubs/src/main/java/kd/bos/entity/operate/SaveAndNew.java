// Stand-in for the platform's save-and-new operation.
package kd.bos.entity.operate;

public class SaveAndNew extends Save {
}
