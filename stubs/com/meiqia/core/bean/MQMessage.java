// Stand-in for the Meiqia customer-chat SDK's message (plain; Meiqia is a chat service).
package com.meiqia.core.bean;

public class MQMessage {
    private final String agent_nickname;
    private final String content;

    public MQMessage(String agent_nickname, String content) {
        this.agent_nickname = agent_nickname;
        this.content = content;
    }

    public String getAgent_nickname() {
        return agent_nickname;
    }

    public String getContent() {
        return content;
    }
}
