// Stand-in for MadKit's AbstractAgent: groups, roles and a mailbox, with only the members that the
// team and the engine stand-in call. One organisation is shared by all agents until it is reset.
package madkit.kernel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class AbstractAgent {

    // group -> role -> holders, in the order they asked
    private static Map<String, Map<String, List<AgentAddress>>> groups = new LinkedHashMap<>();

    private final AgentAddress address = new AgentAddress(this);
    private final Queue<Message> mailbox = new ArrayDeque<>();
    private boolean alive = true;
    private String name = getClass().getSimpleName();

    /** Empties the organisation: a new match starts with no groups. */
    public static void resetOrganisation(){
	groups = new LinkedHashMap<>();
    }

    public void activate(){
    }

    public void end(){
    }

    public String getName(){
	return name;
    }

    public void setName(String name){
	this.name = name;
    }

    public void println(String text){
	System.out.println(name + ": " + text);
    }

    public void createGroup(boolean distributed, String group, String description, Object identifier){
	groups.putIfAbsent(group, new LinkedHashMap<>());
    }

    public boolean isGroup(String group){
	return groups.containsKey(group);
    }

    /** A role is held only in a group that exists; an agent may hold several roles. */
    public void requestRole(String group, String role, Object memberCard){
	Map<String, List<AgentAddress>> roles = groups.get(group);
	if (roles == null) return;
	List<AgentAddress> holders = roles.computeIfAbsent(role, r -> new ArrayList<>());
	if (!holders.contains(address)) holders.add(address);
    }

    public void leaveGroup(String group){
	Map<String, List<AgentAddress>> roles = groups.get(group);
	if (roles != null)
	    for (List<AgentAddress> holders : roles.values()) holders.remove(address);
    }

    public String[] getMyGroups(){
	List<String> mine = new ArrayList<>();
	for (Map.Entry<String, Map<String, List<AgentAddress>>> g : groups.entrySet())
	    if (g.getValue().values().stream().anyMatch(holders -> holders.contains(address)))
		mine.add(g.getKey());
	return mine.toArray(new String[0]);
    }

    public AgentAddress getAgentWithRole(String group, String role){
	AgentAddress[] holders = getAgentsWithRole(group, role);
	return holders.length == 0 ? null : holders[0];
    }

    public AgentAddress[] getAgentsWithRole(String group, String role){
	Map<String, List<AgentAddress>> roles = groups.get(group);
	List<AgentAddress> holders = roles == null ? null : roles.get(role);
	return holders == null ? new AgentAddress[0] : holders.toArray(new AgentAddress[0]);
    }

    /** Delivers the message to the agent at that address; to an ended agent it is lost. */
    protected void sendMessage(AgentAddress to, Message m){
	if (!to.getAgent().alive) return;
	m.sender = address;
	to.getAgent().mailbox.add(m);
    }

    protected Message nextMessage(){
	return mailbox.poll();
    }

    /** Ends the agent: end() runs, then it leaves every group and receives no more mail. */
    public void terminate(){
	end();
	for (String group : getMyGroups()) leaveGroup(group);
	alive = false;
	mailbox.clear();
    }
}
