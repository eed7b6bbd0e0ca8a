/*
 * Plain data holder with only public fields and no behaviour, grouping one question with its
 * answer text, title, type, status string and two integer values, flow and time.
 */
package com.elnelor.ai;

////////////////////////////////////////////////////////////////////////////////
// AI回答
////////////////////////////////////////////////////////////////////////////////
public class AIAnswer {
    public  String		status;				// 状态,complete:完成
    public  String		questId;		    // 问题ID
    public  String		questType;		    // 问试类型(answer)
    public  String		title;              // 标题
    public  String		answer;  			// 回答内容
    public  String		quest;				// 问题
    public  int			flow;				// 流程
    public  int			time;				// 耗时
}
