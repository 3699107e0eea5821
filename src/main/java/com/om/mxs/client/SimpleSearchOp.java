package com.om.mxs.client;

public enum SimpleSearchOp {

    /** And operation for a group of terms. True if all subordinates are true. */
    AND,

    /** Or operation for a group of terms. True if at least one subordinate is true. */
    OR,

    /** Not operation for a group of terms. True if no subordinate is true. */
    NOT,


    /** Term is true if attribute value exactly matches search value. Case-sensitive. */
    EQ,

    /** Term is true if attribute value exactly matches search string value. Case-insensitive. */
    EQ_IC,



    /** Term is true if attribute value is greater than search value. Case-sensitive. */
    GT,

    /** Term is true if attribute value is greater than or equal to search value. Case-sensitive. */
    GTE,

    /** Term is true if attribute value is less than search value. Case-sensitive. */
    LT,

    /** Term is true if attribute value is less than or equal to search value. Case-sensitive. */
    LTE,



    /** Term is true if attribute value starts with search value. Case-sensitive. */
    STARTS_WITH,

    /** Term is true if attribute value starts with search value. Case-insensitive. */
    STARTS_WITH_IC,



    /** Term is true if attribute value ends with search value. Case-sensitive. */
    ENDS_WITH,

    /** Term is true if attribute value ends with search value. Case-insensitive. */
    ENDS_WITH_IC,



    /** Term is true if attribute value contains search value. Case-sensitive. */
    HAS,

    /** Term is true if attribute value contains search value. Case-insensitive. */
    HAS_IC

}
