// Stand-in for MadKit's AgentAddress: one per agent, equal only to itself, printed as the agent's name.
package madkit.kernel;

public class AgentAddress {

    private final AbstractAgent agent;

    AgentAddress(AbstractAgent agent){
	this.agent = agent;
    }

    public AbstractAgent getAgent(){
	return agent;
    }

    public String toString(){
	return agent.getName();
    }
}
