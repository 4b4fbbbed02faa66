package com.sollaria.eldblelib;

/**
 * Payload: "Buffer: <startSeqNo>,<endSeqNo>,<totRecords>,<storageRemaining>", the range of
 * records the box has stored, how many, and how many more it can store. A box with none stored
 * sends "Buffer: 0,0,0,<storageRemaining>". A bad number gives null.
 */
public class EldBufferRecord extends EldBroadcast {

    private Integer startSeqNo;
    private Integer endSeqNo;
    private Integer totRecords;
    private Integer storageRemaining;

    EldBufferRecord() {
    }

    EldBufferRecord(String bufferBroadCastString) {
        super(bufferBroadCastString);

        if (getRecType() == EldBroadcastTypes.ELD_BUFFER_RECORD) {
            String[] splitBString = bufferBroadCastString.replace("Buffer:", "").trim().split(",", -1);

            try{startSeqNo = Integer.valueOf(splitBString[0]);}catch(NumberFormatException ex){startSeqNo = null;}
            try{endSeqNo = Integer.valueOf(splitBString[1]);}catch(NumberFormatException ex){endSeqNo = null;}
            try{totRecords = Integer.valueOf(splitBString[2]);}catch(NumberFormatException ex){totRecords = null;}
            try{storageRemaining = Integer.valueOf(splitBString[3]);}catch(NumberFormatException ex){storageRemaining = null;}
        }
    }

    public Integer getStartSeqNo() {
        return startSeqNo;
    }

    public Integer getEndSeqNo() {
        return endSeqNo;
    }

    public Integer getTotRecords() {
        return totRecords;
    }

    public Integer getStorageRemaining() {
        return storageRemaining;
    }
}
