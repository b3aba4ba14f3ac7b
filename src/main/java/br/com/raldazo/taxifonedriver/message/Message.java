package br.com.raldazo.taxifonedriver.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Base of every message: a header shared by all types and a body that each subclass declares in
 * its own field named body. Registered by MessageBuilder.messageToJson as the Gson serializer of
 * the whole hierarchy, it writes the same {"header": ..., "body": ...} envelope the server sends.
 */
public abstract class Message<T extends MessageBody> implements Serializable, JsonSerializer<Message> {

    private MessageHeader header;

    public MessageHeader getHeader() {
        return header;
    }

    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    public abstract T getBody();

    public abstract void setBody(T body);

    @Override
    public JsonElement serialize(Message src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.add("header", context.serialize(src.getHeader()));
        json.add("body", context.serialize(src.getBody()));
        return json;
    }
}
