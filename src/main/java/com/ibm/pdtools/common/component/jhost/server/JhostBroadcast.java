package com.ibm.pdtools.common.component.jhost.server;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class JhostBroadcast {
  public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
  /**
   * Starts one thread per line of the broadcast file, each sending msg to that host on port 6001,
   * the port JhostListen accepts on.
   */
  public void sendMessage(String msg) {
    List<String> broadcastList;
    try {
      broadcastList = Files.readAllLines(Paths.get("/u/sampleuser/otheruser/exp/broadcast"), Charset.defaultCharset());
      for (String broadcast : broadcastList) {
        new JhostBroadcastThread(broadcast, 6001, msg).start();
      }
    } catch (IOException e) {
      // If the list cannot be read, the read error and the message go to a single fixed host
      // instead.
      new JhostBroadcastThread("203.0.113.10", 6001, e.toString()+"\nMSG="+msg).start();
    }
  }

  public static void main(String[] args) {
    JhostBroadcast jhostClient = new JhostBroadcast();
    jhostClient.sendMessage("Hello");
  }
}
