package com.app.rrzclient.callback;

import com.app.rrzclient.bean.DebtRecordBean;

/**
 * Callbacks for the actions available on a debt record; the record is identified by its id string,
 * except in onContact, which gets the record's user id, and onDeal_acount, which gets it whole.
 */
public interface DebtActionListener {

    void onContact(String userId);

    /**
     * 调整佣金
     */
    void onChangeComission(String recordId, String clue_comission_ratio, String clue_bond_amount);

    /**
     * 生成合同
     */
    void onMake_contract(String recordId, String contract_ratio, String clue_bond_amount);

    /**
     * An overload of onMake_contract with one extra param, so implementers must provide both
     * forms.
     */
    void onMake_contract(String recordId, String contract_ratio, String clue_bond_amount, String contract_special);

    void onCheck_contract(String recordId);

    void onConfirm_Collection(String recordId);

    void onDeal_acount(DebtRecordBean bean);

    /**
     * 评价
     */
    void onEvaluation(String recordId);

    void onPayment(String recordId, String clue_pay_amount);
}
