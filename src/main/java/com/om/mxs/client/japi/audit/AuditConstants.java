package com.om.mxs.client.japi.audit;

class AuditConstants
{
    /* prefix of mxs system attributes */
    final static String __MXS__ = "__mxs__"; 

    /* audit lookup attribute */
    final static String MXS_AUDIT_SEARCH = "__mxs__audit-search";

    /* epoch-based search term */
    final static String MXS_AUDIT_FROM_EPOCH = "__mxs__epoch-from";

    /* epoch-based search term */
    final static String MXS_AUDIT_TO_EPOCH = "__mxs__epoch-to";

    /* system identifier of the audit record */
    final static String MXS_LONGID = "__mxs__longid";

    /* timecode of the event referenced by this audit record */
    final static String MXS_TIME = "__mxs__time";

    /* scope related to this audit log */
    final static String MXS_SCOPE = "__mxs__scope";

    /* event, in String format */
    final static String MXS_ACTION = "__mxs__action";

    /* id of the vault that registered this event */
    final static String MXS_VAULTID = "__mxs__vaultid";

    /* userid who triggered the event */
    final static String MXS_ACTORID = "__mxs__actorid";

    /* name of the user who triggered the event */
    final static String MXS_ACTORNAME = "__mxs__actorname";

    /* target of the event */
    final static String MXS_TARGET = "__mxs__target";

    /* address of the mxs/host that processed the event */
    final static String MXS_HOST = "__mxs__host";

    /* reserved for eventual text messages */
    final static String MXS_MSG = "__mxs__msg";

    /* reserved for troubleshooting */
    final static String MXS_ERROR = "__mxs__error";

 }
