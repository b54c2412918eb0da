package com.callenia.pointcu

/**
 * Callers read these through Point4uException.code, so existing values must stay fixed.
 */
object Point4uErrorCode {
    const val INVALID_BIRTH_FORMAT = 1002
    const val MISSING_REQUIRED_FIELD = 1003

    /**
     * SDK 초기화 필요한 경우
     */
    const val NOT_INITIALIZED = 1004

    /**
     * 비회원 유저 사용 불가 처리
     */
    const val NOT_REGISTERED = 1005

    /**
     * Ad 호출 Type이 포인투 서비스를 기반으로 한 광고에 해당하지 않는 경우
     */
    const val UNSUPPORTED_TYPE = 1006
}
