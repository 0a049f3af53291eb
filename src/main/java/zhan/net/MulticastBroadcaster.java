package zhan.net;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.StringTokenizer;

/**
 * 局域网广播服务类.
 */
public class MulticastBroadcaster implements Runnable {
    /**
     * Parameter types every handle_ method must declare: this broadcaster, the full message, and a
     * tokenizer positioned after the command word.
     */
    private final static Class<?>[] handlerArgTypes =
            new Class[] { MulticastBroadcaster.class, String.class, StringTokenizer.class };
    private Object handler = null;
    private MulticastSocket multicastSocket;
    private DatagramSocket sendSocket;
    private InetAddress group;
    private DatagramPacket packet;

	private boolean stopped;

    /*** 监听处理类 ***/
    public MulticastBroadcaster(Object handler) throws IOException {
        this(handler, System.getProperty("zhan.net.group", "224.0.0.1"));
    }

    private MulticastBroadcaster(Object handler, String dest) throws IOException {
        this.handler = handler;
        int port = 9527;
        this.multicastSocket = new MulticastSocket(port);
        this.group = InetAddress.getByName(dest);
        // A time-to-live of 255 lets multicast packets cross the most routers.
        multicastSocket.setTimeToLive(0xff);
        sendSocket = new DatagramSocket();
        // Broadcast is enabled so that send also works when the destination is a broadcast address
        // rather than a multicast group.
        this.sendSocket.setBroadcast(true);
        // A non-multicast address cannot be joined, so it is only used as a send destination.
        if (group.isMulticastAddress()) multicastSocket.joinGroup(group);
    }

    /*** 启动接收线程 ***/
    public final void start() {
        Thread thread = new Thread(this);
        thread.start();
    }

    /*** 发送消息 ***/
    public final void send(String msg) {
        try {
            byte data[] = msg.getBytes("UTF-8");
            DatagramPacket packet = new DatagramPacket(data, data.length, group, 9527);
            sendSocket.send(packet);
            System.out.println("Send:" + msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	public final void stop() {
		stopped = true;
		multicastSocket.close();
		sendSocket.close();
	}

    /*** 接收处理消息 ***/
    public void run() {
        System.out.println("Broaadcast running...");
        do {
            try {
                // Messages longer than 128 bytes are cut off; trim below strips the NUL padding
                // left in the unused part of the buffer.
                packet = new DatagramPacket(new byte[128], 128);
                multicastSocket.receive(packet);
                String srcAddr = FileUtils.getLocalAddresses()[0];
                String destAddr = packet.getAddress().getHostAddress();
                String msg = new String(this.packet.getData(), "UTF-8").trim();
                System.out.println(srcAddr + " vs " + destAddr);
                System.out.println(msg);
                // Skips this machine's own messages, which the group delivers back to it.
                if (srcAddr.equals(destAddr)) continue;

                StringTokenizer tok = new StringTokenizer(msg);
                // An empty message makes nextToken throw, and the exception is caught below.
                String command = tok.nextToken().trim();
                String methodName = "handle_" + command;
			    Object[] mArgs = new Object[]{this, msg, tok};
                if (this.handler != null) {
			        // getMethod finds only public methods; an unknown command raises
			        // NoSuchMethodException, which is caught and printed.
			        Method method =
                        this.handler.getClass().getMethod(methodName, handlerArgTypes);
			        method.invoke(handler, mArgs);
                }
            } catch (Exception ex) {
                // After stop, the exception raised by closing the socket is expected and stays
                // silent.
                if (!stopped)
                    ex.printStackTrace();
            }
		} while (!stopped);
    }
}
