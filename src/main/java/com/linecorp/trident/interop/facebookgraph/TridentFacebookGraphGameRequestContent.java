/*
 * Mutable holder for a game request, filled in by the caller and then read, and partly cleared, by
 * TridentFacebookGraphAPI.sendGameRequest. Each enum mirrors the SDK's values and adds one value,
 * NONE or APP_NONE, that maps to no SDK value.
 */
package com.linecorp.trident.interop.facebookgraph;

import java.util.ArrayList;
import java.util.Vector;

public class TridentFacebookGraphGameRequestContent {
    public enum ActionType {
          NONE
        , SEND
        , ASKFOR
        , TURN
    }

    public enum Filters {
          APP_NONE
        , APP_USERS
        , APP_NON_USERS
    }

    public String               m_title;
    public String               m_message;
    public String               m_data;
    public Vector<String>       m_users;
    public ArrayList<String>    m_suggestions;
    public String               m_objectId;
    public ActionType           m_actionType;
    public Filters              m_filters;
}
