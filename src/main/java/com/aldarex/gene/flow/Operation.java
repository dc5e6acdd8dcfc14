/*
 * Holds the definition of one operation and runs it through the Flow it references, which the
 * delegating methods cast to GENEFlow. Identity and runtime settings are pushed down into that
 * flow: setFlow copies the current id, while setBizId, setMonitorOpened and setAccessable write
 * straight through. execute hands over the stored commonFlow just before delegating. So setId
 * should come before setFlow, and setFlow before setBizId and the other pass-through setters.
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.accesscontrol.AccessInfo;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.transaction.GENETransactionDef;

/**
 * 操作，可独立执行或被其它流程引用。
 */
public class Operation {
    private KeyedCollection input; // 输入数据定义
    private KeyedCollection output; // 出口数据定义
    private String id; // id
    private String label; //标签
    private String desc; // 描述
    /**
     * Every method that delegates to this flow casts it to GENEFlow, so a flow of another Flow
     * type fails with ClassCastException there.
     */
    private Flow flow; // Operation引用的Flow

    private boolean isDefault; // 是否默认操作
    /**
     * Kept here and only handed to the flow inside execute, so a change takes effect on the next
     * run.
     */
    private GENEFlow commonFlow; // 公共流程
    private String refFlowId;
    private String bizId;

    public void setId(String value) {
        this.id = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDesc(String value) {
        this.desc = value;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Renders the operation as an XML-like element. The default attribute appears only when
     * isDefault is true, and input, output and flow are each emitted only when non-null, with
     * input followed by a newline.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\t<operation id=\"");
        buf.append(id);
        buf.append("\" label=\"");
        buf.append(label);
        if (isDefault)
            buf.append("\" default=\"true");
        buf.append("\">\n");

        if (input != null) {
            buf.append(input.toString(2));
            buf.append("\n");
        }

        if (output != null) {
            buf.append(output.toString(2));
        }

        if (flow != null) {
            buf.append(flow.toString());
        }
        buf.append("\t</operation>");

        return buf.toString();
    }

    public Flow getFlow() {
        return flow;
    }

    /**
     * The id is copied once at this point, so a later setId does not reach the flow.
     */
    public void setFlow(Flow flow) {
        this.flow = flow;
        ((GENEFlow) flow).setId(id);
    }

    public KeyedCollection getInput() {
        return input;
    }

    public void setInput(KeyedCollection input) {
        this.input = input;
    }

    public KeyedCollection getOutput() {
        return output;
    }

    public void setOutput(KeyedCollection output) {
        this.output = output;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public GENEFlow getCommonFlow() {
        return commonFlow;
    }

    public void setCommonFlow(GENEFlow commonFlow) {
        this.commonFlow = commonFlow;
    }

    public String getRefFlowId() {
        return refFlowId;
    }

    public void setRefFlowId(String refFlowId) {
        this.refFlowId = refFlowId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
        ((GENEFlow) this.flow).setBizId(bizId);
    }

    /**
     * @param context 交易上下文
     * @return 设置公共流程后执行引用的流程，返回流程的执行结果
     * @throws Exception
     */
    public String execute(Context context) throws Exception {
        ((GENEFlow) flow).setCommonFlow(commonFlow);
        // The common flow is set right before running, so the flow sees this operation's current
        // commonFlow. The result string is whatever the flow's execute returns.
        return ((GENEFlow) flow).execute(context);
    }

    public void setMonitorOpened(boolean value) {
        ((GENEFlow) flow).setMonitorOpened(value);
    }

    public boolean isAccessable() {
        return ((GENEFlow) flow).isAccessable();
    }

    public void setAccessable(boolean accessable) {
        ((GENEFlow) flow).setAccessable(accessable);
    }

    public GENETransactionDef getTransactionDef(String op) {
        return null;
    }

    public AccessInfo getAccessInfo() {
        return ((GENEFlow) this.flow).getAccessInfo();
    }

}
