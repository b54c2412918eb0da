/*
 * Turns answered survey questions into one SurveyAnswerPostData per question, in input order. Each
 * holds the question id, the chosen answer ids and their sequence numbers as two parallel lists,
 * plus the question's answer and answerType.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.data.model.RequestData.SurveyAnswerPostData
import com.callenia.pointcu.data.model.event.SurveyQuestion

object SurveyRequestConverter {

    /*
    *   설문 문항 객체의 설문 항목 리스트들의 요청데이터 변환
    * */
    fun convertFromQuestion(surveyQuestionList: List<SurveyQuestion>): MutableList<SurveyAnswerPostData> {

        val surveyAnswerDataList = mutableListOf<SurveyAnswerPostData>()

        for (question in surveyQuestionList) {
            val surveyAnswerPostData = SurveyAnswerPostData()

            surveyAnswerPostData.questionId = question.id

            if (question.isChoice) {
                // A disabled choice question sends -1 in both lists in place of any selection.
                if (!question.enable) {
                    surveyAnswerPostData.answerList.add(-1)
                    surveyAnswerPostData.answerSequenceList.add(-1)
                } else {
                    // Two separate passes over the same list keep answerList and
                    // answerSequenceList in matching order: checked answers 3 and 7 with sequences
                    // 1 and 2 give [3, 7] and [1, 2].
                    for (answer in question.surveyAnswerList) {
                        if (answer.checked) {
                            surveyAnswerPostData.answerList.add(answer.id)
                        }
                    }

                    for (answer in question.surveyAnswerList) {
                        if (answer.checked) {
                            surveyAnswerPostData.answerSequenceList.add(answer.answerSequence)
                        }
                    }
                }
            } else {
                // Non-choice questions send every answer, with no checked filter.
                for (answer in question.surveyAnswerList) {
                    surveyAnswerPostData.answerList.add(answer.id)
                }

                for (answer in question.surveyAnswerList) {
                    surveyAnswerPostData.answerSequenceList.add(answer.answerSequence)
                }
            }

            surveyAnswerPostData.answer = question.answer
            surveyAnswerPostData.answerType = question.answerType
            surveyAnswerDataList.add(surveyAnswerPostData)
        }
        return surveyAnswerDataList
    }
}
