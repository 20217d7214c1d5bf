package com.mellavex.models;

/**
 * Reply to posting a user opinion; only the call's success is read.
 */
public class UsersOpinion {
}
