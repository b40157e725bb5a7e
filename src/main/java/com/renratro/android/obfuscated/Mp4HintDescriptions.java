/*
 * Builds one static table that maps ids to names for MP4 hint metadata, seeded with the shared
 * entries from addCommonDescriptions and extended with four PDU and bitrate entries. Every
 * instance returns this same map and attaches an Mp4HintDescriptor bound to itself.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

public class Mp4HintDescriptions extends MetadataDescriptions {
    public static final HashMap<Integer, String> descriptions;

    static {
        descriptions = new HashMap<>();
        addCommonDescriptions(descriptions);
        descriptions.put(101, "Max PDU Size");
        descriptions.put(102, "Average PDU Size");
        descriptions.put(103, "Max Bitrate");
        descriptions.put(104, "Average Bitrate");
    }

    public Mp4HintDescriptions() {
        setDescriptor(new Mp4HintDescriptor(this));
    }

    @Override
    public HashMap<Integer, String> getDescriptions() {
        return descriptions;
    }

    @Override
    public String getName() {
        return "MP4 Hint";
    }
}
