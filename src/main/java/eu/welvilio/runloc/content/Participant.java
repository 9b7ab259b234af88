/*
 * Serializable record for one runner in a race, holding identity and display fields,
 * per-checkpoint data and two time pairs, each kept as text and as a seconds count. Only plain
 * getters and setters act on it. The full constructor starts both lists empty, while the
 * no-argument constructor leaves every field unset, including the lists.
 */
package eu.welvilio.runloc.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Participant implements Serializable{

    /**
     * Java serialization rejects a stream whose stored value differs from this one, so changing it
     * makes previously serialized participants unreadable.
     */
    private static final long serialVersionUID = 8982142603635753901L;
	private String id;
	private String name;
	private String dortsala;
	private String origin;
	private String group;
	/**
	 * Holds RunnerCheckpoint objects; it stays null after the no-argument constructor until
	 * setCheckpoints is called.
	 */
	private List<RunnerCheckpoint> checkpoints;
	/**
	 * Boxed Long values; empty after the full constructor and null after the no-argument one.
	 */
	private List<Long> medias;
	private String totalTimeString;
	/**
	 * AddLiveRunnerListFragment treats a value above zero as a finished run and refuses to select
	 * that runner.
	 */
	private long totalTimeSeconds;
	private String startTimeString;
	/**
	 * Zero is read by AddLiveRunnerListFragment as not yet started.
	 */
	private long startTimeSeconds;

	public Participant(String id, String name, String dortsala,
			String origin, String group, String totalTimeString,
			long totalTimeSeconds, String startTimeString, long startTimeSeconds) {
		super();
		this.id = id;
		this.name = name;
		this.dortsala = dortsala;
		this.origin = origin;
		this.group = group;
		this.checkpoints = new ArrayList<RunnerCheckpoint>();
		this.medias = new ArrayList<Long>();
		this.totalTimeString = totalTimeString;
		this.totalTimeSeconds = totalTimeSeconds;
		this.startTimeString = startTimeString;
		this.startTimeSeconds = startTimeSeconds;
	}

	public Participant() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDortsala() {
		return dortsala;
	}

	public void setDortsala(String dortsala) {
		this.dortsala = dortsala;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public List<RunnerCheckpoint> getCheckpoints() {
		return checkpoints;
	}

	public void setCheckpoints(List<RunnerCheckpoint> checkpoints) {
		this.checkpoints = checkpoints;
	}

	public List<Long> getMedias() {
		return medias;
	}

	public void setMedias(List<Long> medias) {
		this.medias = medias;
	}

	public String getTotalTimeString() {
		return totalTimeString;
	}

	public void setTotalTimeString(String totalTimeString) {
		this.totalTimeString = totalTimeString;
	}

	public long getTotalTimeSeconds() {
		return totalTimeSeconds;
	}

	/**
	 * The argument goes straight into totalTimeSeconds with no unit conversion.
	 */
	public void setTotalTimeSeconds(long totalTimeMillis) {
		this.totalTimeSeconds = totalTimeMillis;
	}

	public String getStartTimeString() {
		return startTimeString;
	}

	public void setStartTimeString(String startTimeString) {
		this.startTimeString = startTimeString;
	}

	public long getStartTimeSeconds() {
		return startTimeSeconds;
	}

	/**
	 * Likewise stored unchanged into startTimeSeconds.
	 */
	public void setStartTimeSeconds(long startTimeMillis) {
		this.startTimeSeconds = startTimeMillis;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	

	/**
	 * Lists every field except checkpoints; the medias list prints through its own toString.
	 */
	@Override
	public String toString() {
		return "["+"id="+id+",name="+name+",dortsala="+dortsala+",origin="+origin+",group="+group+",medias="+
		medias+",totalTimeString="+totalTimeString+",totalTimeSeconds="+totalTimeSeconds
		+",startTimeString="+startTimeString+",startTimeSeconds="+startTimeSeconds+",";
	}

	
}
