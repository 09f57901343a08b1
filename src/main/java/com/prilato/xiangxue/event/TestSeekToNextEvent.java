/*
 * Keeps the sender's list object itself, not a copy, so later changes to that list reach
 * subscribers; both values are set only in the constructor.
 */
package com.prilato.xiangxue.event;

import java.util.List;

/**
 * 答题页选择了答案，通知试卷页记录所选选项并跳到下一题
 */
public class TestSeekToNextEvent {

    //选中的选项下标
    private List<Integer> positions;
    //是否为选中（取消选中时为false）
    private boolean isChecked;

    public TestSeekToNextEvent(List<Integer> positions, boolean isChecked) {
        this.positions = positions;
        this.isChecked = isChecked;
    }

    public List<Integer> getPositions() {
        return positions;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
