package br.com.raldazo.taxifonedriver.message;

import java.io.Serializable;

/**
 * Base of every message body. It declares no fields, since the subclasses use almost every common
 * name and Gson rejects a name declared twice in one hierarchy.
 */
public class MessageBody implements Serializable {
}
