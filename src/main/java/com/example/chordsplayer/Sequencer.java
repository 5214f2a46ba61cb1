/*
 * Keeps a song's play order as an ordered list of sequence ids, where one id may appear in several
 * places. sequencesCpt counts the entries, and each method here changes it together with the list
 * size. It is Serializable with a fixed serialVersionUID.
 */
package com.example.chordsplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sequencer implements Serializable {
	private static final long serialVersionUID = 7792270369630500335L;

	List<Integer> sequencesIds = new ArrayList<Integer>();
	private int sequencesCpt = 0;

	Sequencer() {
	}

	public void addSequence(int sequenceId) {
		sequencesIds.add(sequenceId);
		sequencesCpt++;
	}

	public int getNbSequences() {
		return sequencesCpt;
	}

	/**
	 * An index past the end returns the first id instead, and an empty list returns -1; a negative
	 * index reaches get and throws.
	 */
	public int getSequenceId(int index) {
		if (index < sequencesIds.size()) {
			return sequencesIds.get(index);
		} else if (sequencesIds.size() > 0) {
			return sequencesIds.get(0);
		} else {
			return -1;
		}
	}

	public int setSequenceId(int index, int sequenceId) {
		return sequencesIds.set(index, sequenceId);
	}

	/**
	 * Appends a placeholder to grow the list, shifts the entries from index onward down one slot,
	 * then writes the id there; [5,7] with id 9 at index 1 becomes [5,9,7].
	 */
	public void addSequence(int sequenceId, int index) {
		sequencesIds.add(0);
		for (int i = sequencesCpt; i > index; i--) {
			sequencesIds.set(i, sequencesIds.get(i - 1));
		}
		sequencesIds.set(index, sequenceId);
		sequencesCpt++;
	}

	/**
	 * Copies each later entry up over index, drops the last slot and always returns true.
	 */
	public boolean deleteSequence(int index) {
		sequencesIds.set(index, -1);
		for (int i = index + 1; i < sequencesCpt; i++) {
			sequencesIds.set(i - 1, sequencesIds.get(i));
		}
		sequencesIds.remove(sequencesCpt - 1);
		sequencesCpt--;
		return true;
	}

	/**
	 * Removes single matches until none is left, so every occurrence of the id is removed.
	 */
	public void deleteSequencesHavingId(int id) {
		boolean found = true;
		while (found) {
			found = deleteUniqueSequenceHavingId(id);
		}
	}

	public boolean deleteUniqueSequenceHavingId(int id) {
		boolean found = false;
		int foundIndex = -1;
		for (int i = 0; i < sequencesCpt && foundIndex < 0; i++) {
			if (sequencesIds.get(i) == id) {
				foundIndex = i;
			}
		}
		if (foundIndex >= 0) {
			deleteSequence(foundIndex);
			found = true;
		}
		return found;
	}

}
