package com.talvinix.vvsdk.entity;

/** The player's platform profile, as the user centre shows it. */
public class UserInfo {
}
