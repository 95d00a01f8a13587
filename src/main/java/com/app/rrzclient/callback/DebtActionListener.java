package com.app.rrzclient.callback;

import com.app.rrzclient.bean.DebtRecordBean;

/**
 * Callbacks for the actions available on a debt record; the debt is identified by its id string,
 * or passed whole in onDeal_acount.
 */
public interface DebtActionListener {

    void onContact(String debtId);

    /**
     * 调整佣金
     */
    void onChangeComission(String debtID, String debtMark, String newMark);

    /**
     * 生成合同
     */
    void onMake_contract(String type, String debtId, String pinCode);

    /**
     * An overload of onMake_contract with one extra param, so implementers must provide both
     * forms.
     */
    void onMake_contract(String type, String debtId, String pinCode, String param);

    void onCheck_contract(String debtID);

    void onConfirm_Collection(String debt_id);

    void onDeal_acount(DebtRecordBean bean);

    /**
     * 评价
     */
    void onEvaluation(String debt_id);

    void onPayment(String type, String debt_id);
}
