package com.cybezo.contacts.addcontact.colleague;

/**
 * The colleagues tab for a user who does not see the organization: every colleague of the
 * enterprise, with no department to go into.
 */
public class AllColleagueTeamSelectFragment extends AllColleagueSelectListFragment {
}
