package com.dramezo.api.service;

import com.dramezo.api.event.broker.CueTopicQuestionFinished;

import java.util.List;

/**
 * Reports cue topic results; it declares no checked exceptions, unlike the other services here.
 */
public interface CueTopicService {

	/**
	 * Sends the cue topic result.
	 *
	 * @param eventId Cue topic event Id
	 * @param interaction the interaction value
	 * @param topicIds the finished cue topic questions
	 */
	void sendCueTopicResult(String eventId, long interaction, List<CueTopicQuestionFinished> topicIds);
}
