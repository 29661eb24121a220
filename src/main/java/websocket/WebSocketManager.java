package websocket;

/** A connection manager the main screen can hold; the app opens no web socket. */
public class WebSocketManager {
}
