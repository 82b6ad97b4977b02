package aat.pl.nms.Net;

import aat.pl.nms.Commands.Command;
import aat.pl.nms.Commands.CommandParameters;

import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.undercouch.bson4jackson.BsonFactory;
import de.undercouch.bson4jackson.BsonParser;
import de.undercouch.bson4jackson.deserializers.BsonDateDeserializer;
import de.undercouch.bson4jackson.serializers.BsonDateSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * TCP client exchanging BSON-encoded Command objects with one server. Commands are received on a
 * background thread and passed to the listener.
 */
public class NmsClient {
	private volatile boolean mRun = false;

	private String serverMessage;

	public String SERVERIP;

	public int SERVERPORT;

	/**
	 *  Constructor of the class. The listener is notified about the messages received from the server
	 */
	public NmsClient(String ip, int port, IConnection listener) {
		this.SERVERIP = ip;
		this.SERVERPORT = port;

		mMessageListener = listener;

		BsonFactory factory = new BsonFactory();
		// The stream is not closed after each document, and parsing stops at the BSON length
		// prefix. This lets repeated readValue calls on the same socket stream read one command
		// each.
		factory.disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
		factory.enable(BsonParser.Feature.HONOR_DOCUMENT_LENGTH);

		mapper = new ObjectMapper(factory);
		mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		// Enums go on the wire as their index, so the peer must use the same constant order. An
		// index this side does not know reads back as null.
		mapper.enable(SerializationFeature.WRITE_ENUMS_USING_INDEX);
		mapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		SimpleModule module = new SimpleModule();
		// Dates are written and read as the BSON date type rather than as numbers or strings.
		module.addSerializer(Date.class, new BsonDateSerializer());
		module.addDeserializer(Date.class, new BsonDateDeserializer());
		mapper.registerModule(module);
	}

	/**
	 * Returns false when not ready, when cmd is null, or when serialization fails. Serializing to
	 * a buffer first means a serialization failure writes nothing to the socket. Only an I/O error
	 * drops the connection.
	 */
	public boolean SendMessage(Command cmd) {
		if (IsReady() && mapper != null && cmd != null) {
			try {
				ByteArrayOutputStream bb = new ByteArrayOutputStream();
				mapper.writeValue(bb, cmd);
				out.write(bb.toByteArray());
				out.flush();
				return true;
			} catch (JsonGenerationException ex) {
				return false;
			} catch (JsonMappingException ex) {
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				OnConnectionLost();
				return false;
			}
		}
		return false;
	}

	Thread thr;
	private IConnection mMessageListener = null;

	Socket socket;

	InputStream in;

	OutputStream out;

	ObjectMapper mapper;

	/**
	 * Reached both from SendMessage and from the receive thread, so it is not tied to a single
	 * thread. The listener is told once: the first caller closes the socket, and a later one, or
	 * the read that fails after Stop, finds it closed.
	 */
	void OnConnectionLost() {
		synchronized (socket) {
			if (socket.isClosed())
				return;
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		if (mMessageListener != null)
			mMessageListener.ConnectionLost();
	}

	/**
	 * Stops the receiving thread and waits for it to finish
	 */
	public void Stop() {
		// Cleared before joining so the loop exits. Closing the socket ends a read that is waiting
		// for the server; the wait is bounded to 1 s before interrupting.
		mRun = false;
		synchronized (this) {
			if (thr != null) {
				try {
					if (socket != null)
						socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					thr.join(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				thr.interrupt();
				thr = null;
			}
		}
	}

	/**
	 * Connects to the server and starts receiving commands on a background thread
	 */
	public void Run() {
		// No-op while a thread exists. thr is cleared only by Stop, so after a dropped connection
		// Stop must be called before Run can connect again.
		if (thr != null)
			return;

		mRun = true;

		thr = new Thread() {
			@Override
			public void run() {

				try {

					InetAddress serverAddr = InetAddress.getByName(SERVERIP);

					Log.e("TCP Client", "C: Connecting...");

					socket = new Socket(serverAddr, SERVERPORT);

					try {

						Log.e("TCP Client", "C: Ready.");

						in = socket.getInputStream();

						out = socket.getOutputStream();

						if (mMessageListener != null)
							mMessageListener.Connected();

						Command cmd = null;

						while (mRun) {
							try {

								if (socket.isClosed()) {
									mRun = false;

									break;
								}
								// Each call consumes exactly one BSON document from the stream.
								cmd = mapper.readValue(in, Command.class);
							} catch (JsonParseException e) {
								// The rest of a broken document cannot be skipped, so the stream
								// is out of step and the connection is dropped.
								cmd = null;
								e.printStackTrace();
								mRun = false;
								OnConnectionLost();

								break;

							} catch (JsonMappingException e) {
								cmd = null;
								e.printStackTrace();
								mRun = false;
								OnConnectionLost();

								break;

							} catch (IOException e) {
								cmd = null;
								e.printStackTrace();
								mRun = false;
								OnConnectionLost();

								break;

							} catch (Exception e) {
								cmd = null;
								e.printStackTrace();
								mRun = false;
								OnConnectionLost();

								break;

							} catch (Error e) {
								cmd = null;
								e.printStackTrace();

								mRun = false;
								OnConnectionLost();

								break;
							}
							if (cmd != null) {
								
								// A parameter with no declared type arrives as a map. It is
								// converted to the class registered for cmd.Parameter. If no class
								// is registered, or the conversion gives null, the map is passed
								// on unchanged.
								if (cmd.ParameterValue instanceof LinkedHashMap<?, ?>) {
									Class<?> answerType = CommandParameters.GetTypeForAnswer(cmd.Parameter);
									if (answerType != null) {
										Object valueObj = mapper.convertValue(cmd.ParameterValue, answerType);
										if (valueObj != null) {
											cmd.ParameterValue = valueObj;
										}
									} else {
										Log.e("NmsClient", cmd.CommandType + " " + cmd.Parameter + " Unknown object");
									}
								}

								if (mMessageListener != null) {
									mMessageListener.MessageReceived(cmd);
								}
							}
						}

					} catch (Exception e) {

						Log.e("TCP", "S: Error", e);
						mRun = false;
						OnConnectionLost();
					} finally {
						// the socket must be closed. It is not possible to
						// reconnect to this socket
						// after it is closed, which means a new socket instance
						// has to be created.
						socket.close();
					}

				} catch (Exception e) {

					// Host lookup and connect failures end here, and the listener is not notified
					// of them.
					Log.e("TCP", "C: Error", e);

				}

			}
		};

		thr.start();
	}

	public interface IConnection {
		public void Connected();

		public void MessageReceived(Command cmd);

		public void ConnectionLost();
	}

	/**
	 * True only while the receive loop is running and the output stream has been assigned.
	 */
	public boolean IsReady() {
		if (mRun && socket != null && socket.isConnected() && !socket.isClosed() && out != null)
			return true;
		return false;
	}

}
