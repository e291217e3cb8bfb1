package messaging;

import V5.f_2;

public interface Messenger extends f_2 {
}
