package miralin.b4a.km911alert;

/**
 * The app's own copy of the HTTP job, used by live and rss. It is the httputils2 job itself: it
 * downloads and raises JobDone on its target with this job.
 */
public class httplivejob extends anywheresoftware.b4a.samples.httputils2.httpjob {
}
