// Stand-in for MadKit's Message: the sender is set when the message is sent.
package madkit.kernel;

public class Message {

    AgentAddress sender;

    public AgentAddress getSender(){
	return sender;
    }
}
