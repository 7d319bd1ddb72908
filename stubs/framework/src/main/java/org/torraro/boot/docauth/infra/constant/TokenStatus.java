package org.torraro.boot.docauth.infra.constant;

/**
 * Stand-in for the document-authorization token states: a token that failed verification, or a verified one
 * (TBV_) naming what it grants by: business roles (R), security groups (S), the user (U), each with (M) or without
 * the menu, two of them joined by $, or the user's own attributes (TBV_USER).
 */
public enum TokenStatus {
    FAILED_VERIFY,
    TBV_BIZ_RM, TBV_BIZ_R,
    TBV_BIZ_SM, TBV_BIZ_S,
    TBV_BIZ_RM$SM, TBV_BIZ_RM$S, TBV_BIZ_R$SM, TBV_BIZ_R$S,
    TBV_BIZ_URM, TBV_BIZ_UM, TBV_BIZ_UR, TBV_BIZ_U,
    TBV_USER
}
