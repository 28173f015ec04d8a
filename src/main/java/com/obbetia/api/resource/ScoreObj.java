package com.obbetia.api.resource;

/**
 * Reply of getUserGrade; the code reads none of its members.
 */
public class ScoreObj {
}
