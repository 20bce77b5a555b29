package com.tornenex.tracker.model;

/**
 * Element type of TorneNexTool.questionList; nothing reads or fills that list, so the class has
 * no members.
 */
public class Question {
}
