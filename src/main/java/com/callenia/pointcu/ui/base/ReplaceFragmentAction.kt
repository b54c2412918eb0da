package com.callenia.pointcu.ui.base

class ReplaceFragmentAction(private val replacer: FragmentReplacer) {
    fun perform() {
        try {
            // commit can throw once the activity state is saved. Any such failure is dropped.
            replacer.replace()
        } catch (e: Exception) {
            // 프래그먼트 교체 중 발생한 예외는 무시한다
        }
    }
}
