package com.callenia.pointcu.ui.home

import com.callenia.pointcu.ui.dialog.SimpleDialogCallback

/**
 * 포인트 안내 다이얼로그 확인 콜백 (별도 처리 없음)
 */
class PointTypeDialogCallback : SimpleDialogCallback {
    /**
     * Confirming the point dialog triggers no further action.
     */
    override fun onConfirm() { }
}
