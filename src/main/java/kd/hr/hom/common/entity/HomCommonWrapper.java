/*
 * One row under validation: the source data, the business data the rules read, its row index, the
 * plug-in that asked, and the error and warning messages the rules leave on it.
 */
package kd.hr.hom.common.entity;

import java.util.LinkedList;
import java.util.Queue;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 校验行包装
 */
public class HomCommonWrapper {

    private final Object srcData;
    private final DynamicObject bizData;
    private final int rowIndex;
    private final Object plugin;
    private final Object context;
    private final Queue<String> errorMsgs = new LinkedList<>();
    private final Queue<String> warningMsgs = new LinkedList<>();

    /**
     * @param context 规则的上下文，可为空
     */
    public HomCommonWrapper(Object srcData, DynamicObject bizData, int rowIndex, Object plugin, Object context) {
        this.srcData = srcData;
        this.bizData = bizData;
        this.rowIndex = rowIndex;
        this.plugin = plugin;
        this.context = context;
    }

    public DynamicObject getBizData() {
        return bizData;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Queue<String> getErrorMsgs() {
        return errorMsgs;
    }

    public Queue<String> getWarningMsgs() {
        return warningMsgs;
    }

    public int getErrorMsgNum() {
        return errorMsgs.size();
    }
}
